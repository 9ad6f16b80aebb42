/*
 * Contract for a background task that has its own cancel and cleanup steps.
 */
package com.quanorix.medical.pdf;

public interface CancellableTaskDefinition<Params, Result> {
	Result doInBackground(Params... params);
	void doCleanup();
	void doCancel();
}
