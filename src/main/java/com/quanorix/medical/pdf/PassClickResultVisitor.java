/*
 * Visitor with one method for each click result kind: text, choice or signature.
 */
package com.quanorix.medical.pdf;

abstract class PassClickResultVisitor {
	abstract public void visitText(PassClickResultText result);
	abstract public void visitChoice(PassClickResultChoice result);
	abstract public void visitSignature(PassClickResultSignature result);
}
