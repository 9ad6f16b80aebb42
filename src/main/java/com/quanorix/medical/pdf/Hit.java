/*
 * Tells a miss apart from a widget hit or an annotation hit.
 */
package com.quanorix.medical.pdf;

enum Hit { Nothing, Widget, Annotation };
