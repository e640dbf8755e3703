package brireto.datatransfer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TransferActionListenerTest {

	@Test
	void menuCommandGoesToTheActionOfThePermanentFocusOwner() {
		JPanel owner = new JPanel();
		List<Object> sources = new ArrayList<Object>();
		owner.getActionMap().put("copy", new AbstractAction("copy") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) { sources.add(e.getSource()); }
		});
		KeyboardFocusManager old = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
			@Override
			public Component getPermanentFocusOwner() { return owner; }
		});
		try {
			TransferActionListener l = new TransferActionListener();
			l.actionPerformed(new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "copy"));
			assertEquals(List.of(owner), sources);
			// no "paste" action: nothing happens
			l.actionPerformed(new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "paste"));
			assertEquals(1, sources.size());
		} finally {
			KeyboardFocusManager.setCurrentKeyboardFocusManager(old);
		}
	}
}
