package com.quanorix.medical.pdf;

/**
 * A link to a page of another document.
 */
public class LinkInfoRemote {
	final public String fileSpec;
	final public int pageNumber;

	public LinkInfoRemote(String _fileSpec, int _pageNumber) {
		fileSpec = _fileSpec;
		pageNumber = _pageNumber;
	}

	/**
	 * Double dispatch, so the visitor's visitRemote receives this link without instanceof checks.
	 */
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
