package multime.misc;

/**
 * The key hooks of the key shims: MultiME hands each key code, unchanged, to these methods.
 */
public interface PublicKeys {
	void __keyPressed(int keyCode);

	void __keyReleased(int keyCode);

	void __keyRepeated(int keyCode);
}
