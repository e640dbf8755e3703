package brireto.pherograms;

import brireto.alignment.QuickAlignFensterMitInhalt;

/**
 * Merger of the pherograms behind the selected rows. Its menu item (Taxa > PheroMerger) is
 * always disabled, so the thread has nothing to do.
 */
public class PheroMerger extends Thread {

	/**
	 * The thread has neither a run override nor a target, so start() ends at once.
	 */
	public PheroMerger(QuickAlignFensterMitInhalt fin) {
	}
}
