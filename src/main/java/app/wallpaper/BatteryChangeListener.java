/*
 * Declares the four battery-state callbacks: switch on, switch off, pause and resume.
 */
package app.wallpaper;

public interface BatteryChangeListener {
	
	void switchOn();
	
	void switchOff();
	
	void pause();
	
	void resume();
}
