/*
 * Callbacks for walking text line by line and word by word.
 */
package com.quanorix.medical.pdf;

interface TextProcessor
{
	void onStartLine();
	void onWord(TextWord word);
	void onEndLine();
}
