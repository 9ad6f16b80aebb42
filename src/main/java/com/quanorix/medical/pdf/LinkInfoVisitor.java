/*
 * Visitor with one callback for each link kind: internal, external and remote.
 */
package com.quanorix.medical.pdf;

abstract public class LinkInfoVisitor
{
	abstract public void visitInternal(LinkInfoInternal li);
	abstract public void visitExternal(LinkInfoExternal li);
	abstract public void visitRemote(LinkInfoRemote li);
}
