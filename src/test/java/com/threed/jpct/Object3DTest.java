package com.threed.jpct;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fcjisu.cmcc.R;

@RunWith(RobolectricTestRunner.class)
public class Object3DTest {

	@Test
	public void eachShippedCarModelGivesItsThreeNamedParts() {
		int[] cars = {R.raw.car_baoma, R.raw.car_baoshijie, R.raw.car_mashaladi, R.raw.car_falali,
				R.raw.car_lanbojini, R.raw.car_bujiadi, R.raw.car_batman};
		for (int car : cars) {
			Object3D[] parts = Loader.loadOBJ(RuntimeEnvironment.getApplication().getResources().openRawResource(car),
					null, 1.0f);
			ArrayList<String> names = new ArrayList<>();
			for (Object3D part : parts) names.add(part.getName());
			assertEquals(Arrays.asList("cat_body", "car_wheel_front", "car_wheel_rear"), names);
		}
	}

	@Test
	public void aChildsCentreFollowsItsParentsTranslationAndRotation() {
		Object3D parent = Object3D.createDummyObj();
		Object3D child = new Object3D(1);
		child.addTriangle(new SimpleVector(-1, 0, 2), 0, 0, new SimpleVector(1, 0, 2), 0, 0,
				new SimpleVector(0, -3, 2), 0, 0);
		child.build();
		parent.addChild(child);
		// The child's own rotation turns it about its centre, which stays put.
		child.rotateX(1.0f);
		assertCentre(0, -1, 2, child);

		parent.translate(10, 0, 0);
		parent.rotateY((float) Math.PI / 2);
		assertCentre(12, -1, 0, child);
		child.translate(0, 0, 1);
		assertCentre(13, -1, 0, child);

		// Undoing the translation as Car.updateTransform does leaves only the rotation.
		SimpleVector t = parent.getTranslation(new SimpleVector());
		t.scalarMul(-1);
		parent.translate(t);
		assertCentre(3, -1, 0, child);
	}

	private static void assertCentre(float x, float y, float z, Object3D obj) {
		SimpleVector c = obj.getTransformedCenter();
		assertEquals(x, c.x, 1e-4f);
		assertEquals(y, c.y, 1e-4f);
		assertEquals(z, c.z, 1e-4f);
	}
}
