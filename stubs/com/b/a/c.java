// Stand-in for NineOldAndroids' AnimatorListenerAdapter (short name com.b.a.c): a listener whose
// callbacks do nothing until overridden.
package com.b.a;

public abstract class c {

	// onAnimationStart
	public void a(a animation) {
	}

	// onAnimationEnd
	public void b(a animation) {
	}
}
