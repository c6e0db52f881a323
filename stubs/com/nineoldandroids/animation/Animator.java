// Stand-in for NineOldAndroids' Animator: only the type of the animation handed to the listener
// callbacks, which the app never reads.
package com.nineoldandroids.animation;

public abstract class Animator {
}
