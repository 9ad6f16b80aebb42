package com.quanorix.medical.pdf;

/**
 * A link to an address outside the document.
 */
public class LinkInfoExternal {
	final public String url;

	public LinkInfoExternal(String _url) {
		url = _url;
	}

	/**
	 * Double dispatch, so the visitor's visitExternal receives this link without instanceof
	 * checks.
	 */
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitExternal(this);
	}
}
