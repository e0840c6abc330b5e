package com.ixrolix.awax;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * TransparentParcelable is a Parcelable that can only be used inside the same process as the sender:
 * only a binder reference to this instance is written to the parcel.
 */
public class TransparentParcelable extends Object implements Parcelable
{
    public final Object content;
    private final TransparentReference reference;

    @Nullable
    public <A> A content()
    {
        // Unchecked cast. If A does not match the content's type, the ClassCastException appears
        // at the caller's assignment.
        return (A) content;
    }

    public TransparentParcelable(Object content)
    {
        super();
        this.content = content;
        this.reference = new TransparentReference();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStrongBinder(this.reference);
    }

    /**
     * A type-safe way to retrieve a TransparentParcelable instance over bundles.
     * <p>
     * If the sender and the receiver are not in the same process, null is returned.
     */
    public static final Creator<TransparentParcelable> CREATOR = new Creator<TransparentParcelable>()
    {
        @Override
        public TransparentParcelable createFromParcel(Parcel parcel)
        {
            try
            {
                // In the same process readStrongBinder returns the original Binder object, so the
                // cast recovers this instance. From another process a proxy arrives, the cast
                // fails, and null is returned.
                return ((TransparentReference) parcel.readStrongBinder()).get();
            }
            catch (ClassCastException e)
            {
                return null;
            }
        }

        @Override
        public TransparentParcelable[] newArray(int size)
        {
            return new TransparentParcelable[size];
        }
    };

    /**
     * Non-static, so each reference holds its outer instance. The binder written to the parcel
     * keeps that instance reachable while the binder is referenced.
     */
    public class TransparentReference extends Binder
    {
        public TransparentParcelable get()
        {
            return TransparentParcelable.this;
        }
    }

}
