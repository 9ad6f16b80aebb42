/*
 * Three signature states: no support, unsigned, or signed.
 */
package com.quanorix.medical.pdf;

enum SignatureState {
	NoSupport,
	Unsigned,
	Signed,
};
