/*
 * Wraps an HttpCookie so that it can be stored with Java serialization. writeObject writes the
 * cookie's attributes one by one, and readObject rebuilds a new cookie from them in the same
 * order.
 */
package com.calbeno.smartsupport.WebService;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SICookie2 implements Serializable {

    /**
     * Kept fixed so that streams written earlier remain readable; changing it makes them fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2532101328282342578L;
    private HttpCookie mHttpCookie;

    public SICookie2(HttpCookie httpCookie) {
        mHttpCookie = httpCookie;
    }

    public HttpCookie getCookie()
    {
        return mHttpCookie;
    }

    /**
     * Replaces default serialization of the field. The write order must match readObject exactly,
     * because the stream carries no field names.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(mHttpCookie.getName());
        out.writeObject(mHttpCookie.getValue());
        out.writeObject(mHttpCookie.getComment());
        out.writeObject(mHttpCookie.getCommentURL());
        out.writeBoolean(mHttpCookie.getDiscard());
        out.writeObject(mHttpCookie.getDomain());
        out.writeLong(mHttpCookie.getMaxAge());
        out.writeObject(mHttpCookie.getPath());
        out.writeObject(mHttpCookie.getPortlist());
        out.writeBoolean(mHttpCookie.getSecure());
        out.writeInt(mHttpCookie.getVersion());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Name and value are read first because the HttpCookie constructor needs them before the
        // remaining setters can run. The constructor throws for an illegal name, so such a stream
        // cannot be read back.
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        mHttpCookie = new HttpCookie(name, value);

        mHttpCookie.setComment((String) in.readObject());
        mHttpCookie.setCommentURL((String) in.readObject());
        mHttpCookie.setDiscard(in.readBoolean());
        mHttpCookie.setDomain((String) in.readObject());
        mHttpCookie.setMaxAge(in.readLong());
        mHttpCookie.setPath((String) in.readObject());
        mHttpCookie.setPortlist((String) in.readObject());
        mHttpCookie.setSecure(in.readBoolean());
        mHttpCookie.setVersion(in.readInt());
    }
}
