/*
 * Loads a gzip-compressed binary sprite file, opened through FloatUtil.getAssets, into atlases,
 * layers and frames, and hands frames to Sprite by id. The stream is read in one pass in that
 * order, because layers look up atlases and frames look up layers that were already read. Atlases
 * and layers get the loader's scale before they read.
 */
package app.anim;

import app.ui.Defaults;
import app.ui.FloatUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public final class SpriteLoader {

	private Vector layers = new Vector(); //Layer
	private Vector atlases  = new Vector(); //Atlas
	private Vector frames = new Vector(); //Frame
	
	public int fillColor = 0x00888888;
	public int width = 20;
	public int height = 40;
	
	float scale = Defaults.SCALE;
	
	public final Frame getFrame(int id) {
		return (Frame)frames.elementAt(id);
	}
	
	public final void load(String path) {
		
		GZIPInputStream gis;
		InputStream is = null;
		DataInputStream dis = null;
		gis = null;
		
		// Clearing first means a reload never mixes files, and a failed load keeps only what was
		// parsed before the error.
		atlases.removeAllElements();
		layers.removeAllElements();
		frames.removeAllElements();
		
		try {
			is = FloatUtil.getAssets().open(path);
			gis = new GZIPInputStream(is);
			dis = new DataInputStream(gis);
			
			// The first header int is read and ignored; width and height follow.
			dis.readInt();
			
			this.width = dis.readInt();
			this.height = dis.readInt();
			
			short len = dis.readShort();
			for (int i = 0; i < len; ++i) {
				final Atlas a = new Atlas(i);
				a.scale = this.scale;
				a.read(dis);
				atlases.addElement(a);
			}
			
			len = dis.readShort();
			for (int i = 0; i < len; ++i) {
				final Layer layer = new Layer(i);
				layer.scale = this.scale;
				layer.read(dis, atlases);
				layers.addElement(layer);
			}
			
			len = dis.readShort();
			for (int i = 0; i < len; ++i) {
				final Frame f = new Frame(i);
				f.read(dis, layers);
				frames.addElement(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gis != null) {
				try {
					gis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
