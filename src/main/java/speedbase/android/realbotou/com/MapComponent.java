/*
 * Parses a map text stream into level items and groups, plus a RoadInfo built from the waypoints.
 * Each line is trimmed, split on whitespace and dispatched on its first token. Groups and items go
 * straight into the level, while waypoints and the width are buffered until the whole stream has
 * been read.
 */
package speedbase.android.realbotou.com;

import com.threed.jpct.SimpleVector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * One map: its road and its road items, read from a text file of one record a line:
 * <pre>
 * width &lt;road width&gt;
 * group &lt;gid&gt; &lt;length&gt; &lt;width&gt;
 * item &lt;gid&gt; &lt;lap distance&gt; &lt;offset&gt;
 * p &lt;x&gt; &lt;y&gt; &lt;z&gt;    (waypoints in lap order; the last joins the first)
 * </pre>
 * Any other line (such as a # comment) is skipped.
 */
public class MapComponent {
	public RoadInfo roadInfo;
	public LevelData level = new LevelData();

	public static MapComponent deserialize(InputStream in) {
		MapComponent map = new MapComponent();
		ArrayList<SimpleVector> path = new ArrayList<>();
		float width = 0;
		// Try-with-resources closes the Scanner, and with it the stream, even when parsing throws.
		try (Scanner lines = new Scanner(in, "UTF-8")) {
			while (lines.hasNextLine()) {
				// A blank line splits into one empty token and falls to default. A record with too
				// few fields throws ArrayIndexOutOfBoundsException, and a non-number throws
				// NumberFormatException.
				String[] t = lines.nextLine().trim().split("\\s+");
				switch (t[0]) {
				case "width":
					width = Float.parseFloat(t[1]);
					break;
				case "group":
					map.level.groups.add(new RoadItemGroupData(Integer.parseInt(t[1]), Float.parseFloat(t[2]),
							Float.parseFloat(t[3])));
					break;
				case "item":
					map.level.items.add(new RoadItemData(Integer.parseInt(t[1]), Float.parseFloat(t[2]),
							Float.parseFloat(t[3])));
					break;
				case "p":
					path.add(new SimpleVector(Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3])));
					break;
				default:
					break;
				}
			}
		}
		// This is built only after the loop, so every p line is included. The last width line
		// wins, and width stays 0 if there is none.
		map.roadInfo = new RoadInfo(path, width);
		return map;
	}
}
