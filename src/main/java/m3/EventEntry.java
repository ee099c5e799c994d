package m3;

import com.google.gson.annotations.SerializedName;

/**
 * One game event as it was handled: its name and its three data values. The event log is saved
 * with the game.
 */
public class EventEntry {
	@SerializedName("event")
	public String event = null;
	@SerializedName("data1")
	public int data1 = 0;
	@SerializedName("data2")
	public int data2 = 0;
	@SerializedName("data3")
	public int data3 = 0;

	/**
	 * Gson builds entries through this constructor when a saved log is read, so fields missing
	 * from the file keep these defaults.
	 */
	public EventEntry() {
	}

	public EventEntry(String event, int data1, int data2, int data3) {
		this.event = event;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
	}
}
