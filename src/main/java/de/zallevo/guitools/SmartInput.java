/*
 * Holds the input-rule settings as a bit set. Each constant is a separate power of two, so
 * settings can be combined by addition and tested with a bitwise AND.
 */
package de.zallevo.guitools;

//Eingaberegeln

public class SmartInput {
		public static final int SMARTINPUT_ON            = 1;
		public static final int SMARTINPUT_GREEK         = 2;
		public static final int SMARTINPUT_NUMIND        = 4;
		public static final int SMARTINPUT_MULT          = 8;
		public static final int SMARTINPUT_CONST         = 16;
		public static final int SMARTINPUT_BACKSLASHNEEDED = 32;

		/**
		 * 1 + 4 + 8 = 13: smart input is on, with numeric indices and multiplication enabled.
		 */
		public static final int defaultValue = SmartInput.SMARTINPUT_ON 
		                                     + SmartInput.SMARTINPUT_NUMIND
		                                     + SmartInput.SMARTINPUT_MULT;

    private int value = defaultValue;

    public int getValue() {
    	return value;
    }
    
    /**
     * The value is stored as given; bits that match no constant are kept but not tested here.
     */
    public void setValue(int v) {
    	value = v;
    }
    public boolean isOn() {
    	return (value & SMARTINPUT_ON) != 0;
    }
    public boolean numIndOn() {
    	return (value & SMARTINPUT_NUMIND) != 0;
    }
    public boolean multOn() {
    	return (value & SMARTINPUT_MULT) != 0;
    }
    public boolean backslashNeeded() {
    	return (value & SMARTINPUT_BACKSLASHNEEDED) != 0;
    }
}
