package com.quanorix.medical.pdf;

/**
 * A tap on a text widget, with the widget's current text.
 */
class PassClickResultText extends PassClickResult {
	final public String text;

	/**
	 * _changed goes to the base class, and the text is stored as given.
	 */
	public PassClickResultText(boolean _changed, String _text) {
		super(_changed);
		text = _text;
	}

	public void acceptVisitor(PassClickResultVisitor visitor) {
		visitor.visitText(this);
	}
}
