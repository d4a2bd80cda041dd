/*
 * Stand-in for android.os.Parcel, whose storage is native on Android. Each write appends a value,
 * with its type; reads go from a position that setDataPosition moves, counted in values, not
 * bytes. A value read as another type than it was written fails: it is not converted.
 */
package android.os;

import java.util.ArrayList;
import java.util.List;

public final class Parcel {
    private final List<Object[]> mValues = new ArrayList<Object[]>();
    private int mPosition = 0;

    private Parcel() {
    }

    public static Parcel obtain() {
        return new Parcel();
    }

    public void setDataPosition(int pos) {
        mPosition = pos;
    }

    private void write(Class<?> type, Object value) {
        mValues.add(new Object[] {type, value});
    }

    private Object read(Class<?> type) {
        if (mPosition >= mValues.size()) {
            throw new IllegalStateException("Read " + type.getSimpleName() + " past the end at " + mPosition);
        }
        Object[] entry = mValues.get(mPosition);
        if (entry[0] != type) {
            throw new IllegalStateException("Read " + type.getSimpleName() + " at " + mPosition
                    + ", but " + ((Class<?>) entry[0]).getSimpleName() + " was written");
        }
        mPosition++;
        return entry[1];
    }

    public void writeInt(int val) {
        write(Integer.class, val);
    }

    public void writeByte(byte val) {
        write(Byte.class, val);
    }

    public void writeString(String val) {
        write(String.class, val);
    }

    public void writeByteArray(byte[] b) {
        write(byte[].class, b == null ? null : b.clone());
    }

    /** The class name, then the object's own fields; null is a null class name. */
    public void writeParcelable(Parcelable p, int flags) {
        if (p == null) {
            writeString(null);
            return;
        }
        writeString(p.getClass().getName());
        p.writeToParcel(this, flags);
    }

    /** The size (-1 for null), then each element as a Parcelable. */
    public void writeList(List val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        writeInt(val.size());
        for (Object o : val) {
            writeParcelable((Parcelable) o, 0);
        }
    }

    public int readInt() {
        return (Integer) read(Integer.class);
    }

    public byte readByte() {
        return (Byte) read(Byte.class);
    }

    public String readString() {
        return (String) read(String.class);
    }

    public byte[] createByteArray() {
        return (byte[]) read(byte[].class);
    }

    public void readByteArray(byte[] val) {
        byte[] b = createByteArray();
        if (b == null || b.length != val.length) {
            throw new RuntimeException("bad array lengths");
        }
        System.arraycopy(b, 0, val, 0, b.length);
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T readParcelable(ClassLoader loader) {
        String name = readString();
        if (name == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName(name, true, loader != null ? loader : Parcel.class.getClassLoader());
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) c.getField("CREATOR").get(null);
            return (T) creator.createFromParcel(this);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Parcelable " + name + " has no usable CREATOR", e);
        }
    }

    @SuppressWarnings("unchecked")
    public void readList(List outVal, ClassLoader loader) {
        int n = readInt();
        for (int i = 0; i < n; i++) {
            outVal.add(readParcelable(loader));
        }
    }
}
