/*
 * Loads the item layout for a level from a text file in the game directory, or else from the
 * built-in tables, as ItemSpec entries with a type code, road distance and lane factor. spawnItems
 * turns each spec into a RoadItem that shares one loaded model, places it on the road and keeps it
 * in a list. spin turns every item, and getItemType reports the first item near the car.
 */
package com.bridero.speed.road;

import com.bridero.speed.core.Utils;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class RoadItemManager {
	/**
	 * Fallback lines for mode 0, indexed by level, in the same "PREFIX-KIND, distance, offset"
	 * form as the files.
	 */
	private static final String[][] defaultLevels = {
		{"I-M, 100.0f, -0.375f", "I-M, 100.0f, -0.125f", "I-M, 100.0f, 0.125f", "I-M, 100.0f, 0.375f",
				"I-L, 1780.0f, -0.30f", "I-L, 1780.0f, 0.0f", "I-L, 1780.0f, 0.30f"
		},
		{"I-RQ, 1260.0f, -0.3f", "I-RQ, 1260.0f, -0.1f", "I-RQ, 1260.0f, 0.1f", "I-RQ, 1260.0f, 0.3f",
				"I-RQ, 2000.0f, -0.3f", "I-RQ, 2000.0f, -0.1f", "I-RQ, 2000.0f, 0.1f", "I-RQ, 2000.0f, 0.3f"
		},
		{"I-G, 2100.0f, -0.25f", "I-G, 2100.0f, 0.0f", "I-G, 2100.0f, 0.25f"
		},
		{"I-L, 1500.0f, -0.3f", "I-M, 1500.0f, -0.1f", "I-M, 1500.0f, 0.1f", "I-L, 1500.0f, 0.3f",
				"I-L, 2380.0f, -0.3f", "I-M, 2380.0f, 0.3f"
		},
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		
		{"I-L, 1260.0f, -0.3f", "I-M, 1260.0f, -0.1f", "I-M, 1260.0f, 0.1f", "I-M, 1260.0f, 0.3f",
				"I-M, 2000.0f, -0.3f", "I-M, 2000.0f, -0.1f", "I-M, 2000.0f, 0.1f", "I-L, 2000.0f, 0.3f"
		},
		
		{"I-G, 2100.0f, -0.25f", "I-G, 2100.0f, 0.0f", "I-G, 2100.0f, 0.25f"
		},
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		{"I-L, 1260.0f, -0.3f", "I-M, 1260.0f, -0.1f", "I-M, 1260.0f, 0.1f", "I-M, 1260.0f, 0.3f",
				"I-M, 2000.0f, -0.3f", "I-M, 2000.0f, -0.1f", "I-M, 2000.0f, 0.1f", "I-L, 2000.0f, 0.3f"
		},
		
		{"I-L, 1500.0f, -0.3f", "I-M, 1500.0f, -0.1f", "I-M, 1500.0f, 0.1f", "I-L, 1500.0f, 0.3f",
				"I-L, 2380.0f, -0.3f", "I-M, 2380.0f, 0.3f"
		},
		
		{"I-G, 2100.0f, -0.25f", "I-G, 2100.0f, 0.0f", "I-G, 2100.0f, 0.25f"
		},
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		
		{"I-L, 1500.0f, -0.3f", "I-M, 1500.0f, -0.1f", "I-M, 1500.0f, 0.1f", "I-L, 1500.0f, 0.3f",
				"I-L, 2380.0f, -0.3f", "I-M, 2380.0f, 0.3f"
		},
		
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		{"I-L, 1500.0f, -0.3f", "I-M, 1500.0f, -0.1f", "I-M, 1500.0f, 0.1f", "I-L, 1500.0f, 0.3f",
				"I-L, 2380.0f, -0.3f", "I-M, 2380.0f, 0.3f"
		},
		
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		
		{"I-G, 2100.0f, -0.25f", "I-G, 2100.0f, 0.0f", "I-G, 2100.0f, 0.25f"
		},
		{"I-M, 860.0f, 0.3f",
				"I-L, 1600.0f, -0.3f", "I-M, 1600.0f, -0.1f", "I-M, 1600.0f, 0.1f", "I-L, 1600.0f, 0.3f",
				"I-L, 2380.0f, -0.3f"
		},
		{"I-L, 1500.0f, -0.3f", "I-M, 1500.0f, -0.1f", "I-M, 1500.0f, 0.1f", "I-L, 1500.0f, 0.3f",
				"I-L, 2380.0f, -0.3f", "I-M, 2380.0f, 0.3f"
		},
	};
	
	/**
	 * Fallback for mode 1 has a single entry, so only level index 0 of that mode has a built-in
	 * layout.
	 */
	private static final String[][] goldLevels = {
		{"I-A, 490.0f, -0.375f", "I-A, 490.0f, -0.125f", "I-A, 490.0f, 0.125f", "I-A, 490.0f, 0.375f",
				"I-D, 960.0f, 0.125f",
				"I-A, 1960.0f, -0.375f", "I-A, 1960.0f, -0.125f", "I-A, 1960.0f, 0.125f", "I-A, 1960.0f, 0.375f",
				
				"I-D, 2730.0f, 0.125f",
				"I-G, 3440.0f, -0.375f", "I-G, 3440.0f, -0.125f", "I-G, 3440.0f, 0.125f", "I-G, 3440.0f, 0.375f"
		}
	};

	private Object3D itemModel = null;
	GameView3D game;
	private ArrayList items;
	
	public RoadItemManager(GameView3D game) {
		this.game = game;
		items = new ArrayList();
		loadModel();
	}
	
	// Reads the level's item file, falling back to the built-in tables when it cannot be read
	public static ArrayList loadLevel(int mode, int levelIndex) {
		// Returns null when neither a file nor a fallback table supplies lines.
		ArrayList result = null;
		String[] lines = null;
		int itemCount = 0;
		try {
			String fileName = "";
			if (mode == 0) {
				fileName = "levelitem";
			} else if (mode == 1) {
				fileName = "goldlevelitem";
			}
			// For mode 0 and level index 0 the file is the game directory plus "levelitem1.txt". A
			// mode other than 0 or 1 leaves the name empty and has no table fallback.
			String path = Utils.getGameDirectory() + fileName + (levelIndex + 1) + ".txt";
			InputStream stream = new FileInputStream(path);
			// Any failure while opening or reading leaves lines null, which selects the fallback
			// below.
			lines = Utils.readAllLines(stream);
		} catch (Exception ex) {
		}
		if (lines == null) {
			if ((mode == 0) && (levelIndex < defaultLevels.length)) {
				lines = defaultLevels[levelIndex];
			} else if ((mode == 1) && (levelIndex < goldLevels.length)) {
				lines = goldLevels[levelIndex];
			}
		}
		if (lines != null) {
			itemCount = lines.length;
			result = new ArrayList();
			for (int i = 0; i < itemCount; i++) {
				String item = lines[i];
				// Each line is "PREFIX-KIND, distance, offset", and a line with fewer than three
				// fields throws. Float.parseFloat accepts the trailing f in the table entries, so
				// "I-M, 100.0f, -0.375f" becomes type 4098, distance 100.0, offset -0.375.
				String[] tokens = item.split(",");
				tokens[0] = tokens[0].trim();
				String[] tokens2 = null;
				
				String prefix = "";
				String kindStr = "";
				int itemType = 0;
				// A first field without a dash keeps type 0, and the line is then dropped.
				if (tokens[0].indexOf("-") != -1) {
					tokens2 = tokens[0].split("-");
					prefix = tokens2[0];
					kindStr = tokens2[1];
					
					if (prefix.equalsIgnoreCase("I")) {
						if (kindStr.equalsIgnoreCase("G")) {
							itemType = 4097;
						} else if (kindStr.equalsIgnoreCase("L")) {
							itemType = 4099;
						} else if (kindStr.equalsIgnoreCase("M")) {
							itemType = 4098;
						} else if (kindStr.equalsIgnoreCase("D")) {
							itemType = 4101;
						} else if (kindStr.equalsIgnoreCase("A")) {
							itemType = 4100;
						} else if (kindStr.equalsIgnoreCase("R")) {
							// The comparison is exact, so "RQ" and "RG" do not match the "R"
							// branch and reach their own codes.
							itemType = 5095;
						} else if (kindStr.equalsIgnoreCase("RQ")) {
							itemType = 5093;
						} else if (kindStr.equalsIgnoreCase("RG")) {
							itemType = 5094;
						}
					}
				}
				// Parsing happens outside the try, so a malformed number throws to the caller.
				float distance = Float.parseFloat(tokens[1].trim());
				
				float offset = Float.parseFloat(tokens[2].trim());
				if (itemType > 0) {
					result.add(new ItemSpec(itemType, distance, offset));
				}
			}
			return result;
		}
		return result;
	}
	
	private void loadModel() {
		TextureManager textureManager = TextureManager.getInstance();
		// The texture is registered with the shared TextureManager only once, so later managers
		// reuse it.
		if (!textureManager.containsTexture("road_item_tex.jpg")) {
			Texture texture = new Texture(Utils.openRawResource("road_item_tex.jpg"));
			textureManager.addTexture("road_item_tex.jpg", texture);
		}
		Object3D[] objects = Loader.loadOBJ(Utils.openRawResource("road_item_cube.obj"), null, 1.0F);
		for (int i = 0; i < objects.length; i++) {
			Object3D object = objects[i];
			// Only the first object whose name starts with "road_item_cube" is prepared and kept.
			// If none matches, itemModel stays null.
			if (object.getName().toLowerCase().startsWith("road_item_cube")) {
				object.setTexture("road_item_tex.jpg");
				object.compile();
				object.strip();
				object.build();
				itemModel = object;
				break;
			}
		}
	}
	
	/**
	 * Returns the type code of the first near item minus 4096, so 4098 gives 2, and returns 0 when
	 * no item is near.
	 */
	public final int getItemType(Car car) {
		int itemType = 0;
		
		SimpleVector vector = car.getTransformedCenter();
		for (int i = 0; i < items.size(); i++) {
			RoadItem item = (RoadItem) items.get(i);
			if (item.isNear(vector)) {
				itemType = item.type - 4096;
				break;
			}
		}
		return itemType;
	}
	
	public final void spin(float deltaTime) {
		for (int i = 0; i < items.size(); i++) {
			((RoadItem) items.get(i)).spin(deltaTime);
		}
	}
	
	/**
	 * A null list does nothing. The lane factor is scaled by the current road width, so -0.375 on
	 * a road 8 wide gives an offset of -3, and each item is placed as soon as it is created.
	 */
	public final void spawnItems(ArrayList itemSpecs) {
		if (itemSpecs == null) {
			return;
		}
		for (int i = 0; i < itemSpecs.size(); i++) {
			ItemSpec item = (ItemSpec) itemSpecs.get(i);
			float laneOffset = item.offsetFactor * game.getRoad().roadWidth;
			RoadItem roadItem = new RoadItem(this, itemModel, item.type, item.distance, laneOffset);
			items.add(roadItem);
			game.getWorld();
			roadItem.place();
		}
	}
}
