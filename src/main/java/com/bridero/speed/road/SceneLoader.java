/*
 * Builds the race scene from the map's road data alone: a flat two-sided ribbon stitched between
 * successive waypoints, added to the world and kept as the preview object. The sky methods return
 * nothing or do nothing, and clear only drops the preview reference.
 */
package com.bridero.speed.road;

import com.bridero.speed.car.LevelInfo;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;
import com.threed.jpct.util.SkyBox;

import speedbase.android.realbotou.com.MapComponent;
import speedbase.android.realbotou.com.RoadInfo;
import speedbase.android.realbotou.com.WayPoint;

/**
 * 场景加载:地图只带路面数据,场景由路点铺出的路面带构成,没有天空盒。路面带也用作预载纹理的预览物体。
 */
final class SceneLoader {
	Object3D previewObject;
	String originalTexture;

	void load(LevelInfo level, MapComponent map, World world, FrameBuffer buffer) throws Exception {
		RoadInfo road = map.roadInfo;
		// Room for two triangles per waypoint, which matches the quads built below.
		Object3D surface = new Object3D(road.wpCount * 2);
		for (int i = 0; i < road.wpCount; i++) {
			WayPoint wp = road.get(i);
			// The modulo joins the last waypoint back to the first, closing the loop.
			WayPoint next = road.get((i + 1) % road.wpCount);
			// The left and right edges sit one road half-width on each side of the waypoint.
			SimpleVector a = wp.posAside(0, -road.roadHalfWidth), b = wp.posAside(0, road.roadHalfWidth);
			SimpleVector c = next.posAside(0, -road.roadHalfWidth), d = next.posAside(0, road.roadHalfWidth);
			surface.addTriangle(a, 0, 0, b, 1, 0, c, 0, 1);
			// Two triangles per segment form a quad whose texture runs from 0 to 1 across the road
			// and along each segment.
			surface.addTriangle(b, 1, 0, d, 1, 1, c, 0, 1);
		}
		surface.setCulling(false);
		surface.build();
		world.addObject(surface);
		previewObject = surface;
	}

	SkyBox getSky() {
		return null;
	}

	void update(float dt) {
	}

	// 氮气时开启、复位时关闭;没有天空盒时不起作用
	void setSkyVisible(boolean visible) {
	}

	void clear() {
		previewObject = null;
	}
}
