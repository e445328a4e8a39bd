// Stand-in for jPCT-AE's Object3D: mesh, name, visibility and the transform (rotation about the pivot, scale,
// translation, parent chain) that the race reads back through getTransformedCenter(); nothing is drawn.
package com.threed.jpct;

public class Object3D {
	private static int created;

	String name = "object" + created++;
	private Mesh mesh;
	/** Row-major 3x3 rotation applied to column vectors. */
	float[] rotation = identity();
	private final SimpleVector translation = new SimpleVector();
	private float scale = 1f;
	private SimpleVector pivot = new SimpleVector();
	private SimpleVector center = new SimpleVector();
	private Object3D parent;
	private boolean visible = true;
	private String texture;

	public Object3D(int maxTriangles) {
		mesh = new Mesh();
	}

	/** A copy that shares the mesh, with its own transform and no parent. */
	public Object3D(Object3D obj) {
		mesh = obj.mesh;
		name = obj.name;
		texture = obj.texture;
		pivot = new SimpleVector(obj.pivot);
		center = new SimpleVector(obj.center);
	}

	public static Object3D createDummyObj() {
		return new Object3D(0);
	}

	public Object3D cloneObject() {
		return new Object3D(this);
	}

	public int addTriangle(SimpleVector vert1, float u, float v, SimpleVector vert2, float u2, float v2,
			SimpleVector vert3, float u3, float v3) {
		mesh.add(vert1);
		mesh.add(vert2);
		mesh.add(vert3);
		return mesh.count / 9 - 1;
	}

	public Mesh getMesh() {
		return mesh;
	}

	/** Takes the mean of the mesh's corners as the centre and the rotation pivot. */
	public void build() {
		center = mesh.center();
		pivot = new SimpleVector(center);
	}

	public void compile() {
	}

	public void strip() {
	}

	public void setCulling(boolean culling) {
	}

	public void setTransparency(int trans) {
	}

	public void setBillboarding(boolean billboard) {
	}

	public void setAdditionalColor(RGBColor color) {
	}

	public void setTexture(String texname) {
		texture = texname;
	}

	public String getName() {
		return name;
	}

	public void addChild(Object3D child) {
		child.parent = this;
	}

	public void translate(float x, float y, float z) {
		translation.set(translation.x + x, translation.y + y, translation.z + z);
	}

	public void translate(SimpleVector v) {
		translate(v.x, v.y, v.z);
	}

	public SimpleVector getTranslation(SimpleVector toFill) {
		toFill.set(translation);
		return toFill;
	}

	public void clearTranslation() {
		translation.set(0, 0, 0);
	}

	public void clearRotation() {
		rotation = identity();
	}

	/** Each rotation is applied after the ones before it. */
	public void rotateX(float w) {
		rotation = mul(axis(0, w), rotation);
	}

	public void rotateY(float w) {
		rotation = mul(axis(1, w), rotation);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setVisibility(boolean mode) {
		visible = mode;
	}

	public boolean getVisibility() {
		return visible;
	}

	/** The centre taken through this object's transform and then each parent's. */
	public SimpleVector getTransformedCenter() {
		return toWorld(center);
	}

	private SimpleVector toWorld(SimpleVector p) {
		SimpleVector q = apply(rotation, (p.x - pivot.x) * scale, (p.y - pivot.y) * scale, (p.z - pivot.z) * scale);
		q = q.calcAdd(pivot).calcAdd(translation);
		return parent == null ? q : parent.toWorld(q);
	}

	/** The rotation with every parent's rotation after it. */
	float[] worldRotation() {
		return parent == null ? rotation : mul(parent.worldRotation(), rotation);
	}

	static float[] identity() {
		return new float[] {1, 0, 0, 0, 1, 0, 0, 0, 1};
	}

	/** A turn by w about axis 0 (x), 1 (y) or 2 (z): x turns z toward -y, y turns z toward x, z turns x toward y. */
	static float[] axis(int axis, float w) {
		float c = (float) Math.cos(w), s = (float) Math.sin(w);
		if (axis == 0) return new float[] {1, 0, 0, 0, c, -s, 0, s, c};
		if (axis == 1) return new float[] {c, 0, s, 0, 1, 0, -s, 0, c};
		return new float[] {c, -s, 0, s, c, 0, 0, 0, 1};
	}

	static float[] mul(float[] a, float[] b) {
		float[] m = new float[9];
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				m[r * 3 + c] = a[r * 3] * b[c] + a[r * 3 + 1] * b[3 + c] + a[r * 3 + 2] * b[6 + c];
		return m;
	}

	static SimpleVector apply(float[] m, float x, float y, float z) {
		return new SimpleVector(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z,
				m[6] * x + m[7] * y + m[8] * z);
	}
}
