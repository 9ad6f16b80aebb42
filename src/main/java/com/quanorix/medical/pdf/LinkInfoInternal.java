package com.quanorix.medical.pdf;

/**
 * A link to a page of the same document.
 */
public class LinkInfoInternal {
	final public int pageNumber;

	public LinkInfoInternal(int _pageNumber) {
		pageNumber = _pageNumber;
	}

	/**
	 * Double dispatch, so the visitor's visitInternal receives this link without instanceof
	 * checks.
	 */
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitInternal(this);
	}
}
