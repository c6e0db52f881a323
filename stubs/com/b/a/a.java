// Stand-in for NineOldAndroids' Animator (short name com.b.a.a): only the type of the animation
// handed to the listener callbacks, which the app never reads.
package com.b.a;

public abstract class a {
}
