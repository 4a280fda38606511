// Stand-in for the host's local sockets: Robolectric's android.net.LocalSocketImpl has no working
// natives ("socket not created"). This shadow carries FILESYSTEM-namespace stream sockets over the
// JDK's UNIX-domain SocketChannels. It relies on SDK 35's private fields fd and mFdCreatedInternally.
package com.galvilio.stubs;

import android.net.LocalSocket;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl
{
    /** sun_path holds 108 bytes including the terminating NUL. */
    private static final int MAX_PATH_BYTES = 107;

    /** The id of LocalSocketAddress.Namespace.FILESYSTEM (its getId() is hidden). */
    private static final int FILESYSTEM = 2;

    /** The channel behind each descriptor this shadow made; LocalServerSocket wraps another's fd. */
    private static final Map<FileDescriptor, Channel> CHANNELS =
            Collections.synchronizedMap(new IdentityHashMap<>());

    /** The socket file each bound server channel made, by its file key. */
    private static final Map<Channel, Object> BOUND_FILES =
            Collections.synchronizedMap(new IdentityHashMap<>());

    @RealObject
    private Object realImpl;

    /**
     * A path too long for a socket address becomes a short one under /tmp, the same for both ends.
     */
    static Path hostPath(String name)
    {
        if (name.getBytes(StandardCharsets.UTF_8).length <= MAX_PATH_BYTES) {
            return Path.of(name);
        }
        return Path.of("/tmp", "lsock-" + Integer.toHexString(name.hashCode()));
    }

    @Implementation
    protected void create(int sockType) throws IOException
    {
        // Android's LocalSocketImpl also creates datagram and seqpacket sockets; this shadow
        // throws for any type but stream.
        if (sockType != LocalSocket.SOCKET_STREAM) {
            throw new IOException("Only stream sockets are supported");
        }
        if (ReflectionHelpers.getField(realImpl, "fd") != null) {
            throw new IOException("LocalSocketImpl already has an fd");
        }
        setFd(realImpl, new FileDescriptor());
    }

    @Implementation
    protected void close() throws IOException
    {
        FileDescriptor fd = ReflectionHelpers.getField(realImpl, "fd");
        boolean own = ReflectionHelpers.getField(realImpl, "mFdCreatedInternally");
        ReflectionHelpers.setField(realImpl, "fd", null);
        Channel channel = (fd != null && own) ? CHANNELS.remove(fd) : null;
        Object boundFile = BOUND_FILES.remove(channel);
        if (boundFile != null) {
            // Unlike the host, remove the socket file, so that mapped paths do not pile up in /tmp;
            // but only while it is still this socket's file, not one bound again at that path.
            Path path = ((UnixDomainSocketAddress) ((ServerSocketChannel) channel).getLocalAddress()).getPath();
            if (boundFile.equals(fileKey(path))) {
                Files.deleteIfExists(path);
            }
        }
        if (channel != null) {
            channel.close();
        }
    }

    @Implementation
    protected void bindLocal(FileDescriptor fd, String name, int namespace) throws IOException
    {
        checkNamespace(namespace);
        Path path = hostPath(name);
        if (!path.toString().equals(name)) {
            // The caller's removal of a stale socket file cannot reach the mapped path.
            Files.deleteIfExists(path);
        }
        ServerSocketChannel channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        try {
            channel.bind(UnixDomainSocketAddress.of(path));
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        CHANNELS.put(fd, channel);
        BOUND_FILES.put(channel, fileKey(path));
    }

    private static Object fileKey(Path path)
    {
        try {
            return Files.readAttributes(path, BasicFileAttributes.class).fileKey();
        } catch (IOException e) {
            return null;
        }
    }

    /** The channel listens from bindLocal on. */
    @Implementation
    protected void listen(int backlog)
    {
    }

    @Implementation
    protected void accept(@ClassName("android.net.LocalSocketImpl") Object accepted) throws IOException
    {
        Channel channel = CHANNELS.get((FileDescriptor) ReflectionHelpers.getField(realImpl, "fd"));
        if (!(channel instanceof ServerSocketChannel)) {
            throw new IOException("socket not listening");
        }
        FileDescriptor fd = new FileDescriptor();
        CHANNELS.put(fd, ((ServerSocketChannel) channel).accept());
        setFd(accepted, fd);
    }

    @Implementation
    protected void connectLocal(FileDescriptor fd, String name, int namespace) throws IOException
    {
        checkNamespace(namespace);
        CHANNELS.put(fd, SocketChannel.open(UnixDomainSocketAddress.of(hostPath(name))));
    }

    @Implementation
    protected int readba_native(byte[] b, int off, int len, FileDescriptor fd) throws IOException
    {
        return stream(fd).read(ByteBuffer.wrap(b, off, len));
    }

    @Implementation
    protected int read_native(FileDescriptor fd) throws IOException
    {
        byte[] one = new byte[1];
        return readba_native(one, 0, 1, fd) < 0 ? -1 : one[0] & 0xff;
    }

    @Implementation
    protected void writeba_native(byte[] b, int off, int len, FileDescriptor fd) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        SocketChannel channel = stream(fd);
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    @Implementation
    protected void write_native(int b, FileDescriptor fd) throws IOException
    {
        writeba_native(new byte[] {(byte) b}, 0, 1, fd);
    }

    private static void setFd(Object impl, FileDescriptor fd)
    {
        ReflectionHelpers.setField(impl, "fd", fd);
        ReflectionHelpers.setField(impl, "mFdCreatedInternally", true);
    }

    private static void checkNamespace(int namespace) throws IOException
    {
        // Android's LocalSocketImpl also serves the ABSTRACT and RESERVED namespaces; this shadow
        // throws for both.
        if (namespace != FILESYSTEM) {
            throw new IOException("Only the FILESYSTEM namespace is supported");
        }
    }

    private static SocketChannel stream(FileDescriptor fd) throws IOException
    {
        Channel channel = CHANNELS.get(fd);
        if (!(channel instanceof SocketChannel)) {
            throw new IOException("socket not connected");
        }
        return (SocketChannel) channel;
    }
}
