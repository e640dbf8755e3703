package brireto.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A running plugin program started from the Plugins menu, with the data file it was given. The
 * thread logs the program's output (stdout and stderr merged) through brireto.Error until it ends.
 */
public class PluginProcess extends Thread {
	private Process prozess;
	private File datei;

	public PluginProcess(String name, Process p, File f) {
		super(name);
		prozess = p;
		datei = f;
		// As a daemon, this reader thread never keeps the JVM alive.
		setDaemon(true);
	}

	public Process getProcess() {
		return prozess;
	}

	public File getFile() {
		return datei;
	}

	public void run() {
		try (BufferedReader ein = new BufferedReader(new InputStreamReader(prozess.getInputStream()))) {
			String zeile;
			while ((zeile = ein.readLine()) != null)
				brireto.Error.info(getName() + ": " + zeile);
			// This runs only after the output has ended, so waitFor usually returns the exit value
			// at once.
			brireto.Error.info("Plugin " + getName() + " terminated with value " + prozess.waitFor());
		} catch (IOException e) {
			brireto.Error.warn("Plugin " + getName() + ": " + e);
		} catch (InterruptedException e) {
		}
	}
}
