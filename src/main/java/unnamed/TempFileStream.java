package unnamed;

import java.io.File;

public class TempFileStream extends BasePlayer {
    private final Channel channel;
    private final String filePath;
    private final boolean deleteOnClose;

    /**
     * Plays from a raw resource with no file, so doDeallocate never deletes anything here.
     */
    protected TempFileStream(int resourceId, String type, int id) {
        super(type, id);
        this.filePath = null;
        this.deleteOnClose = false;
        this.channel = new AudioPlayer(this, type, resourceId);
    }

    protected TempFileStream(String filePath, String type, int id, boolean deleteOnClose) {
        super(type, id);
        this.filePath = filePath;
        this.deleteOnClose = deleteOnClose;
        this.channel = new AudioPlayer(this, type, filePath);
    }

    @Override
    protected void doClose() {
    }

    @Override
    protected void doDeallocate() {
        //关闭流，释放播放器，
        boolean closed = false;
        // Only a channel whose state is not 0 is closed, and the file is deleted only after that
        // close.
        if (this.getState() != 0) {
            this.channel.close();
            closed = true;
        }
        //删除文件
        if (closed && this.deleteOnClose) {
            (new File(this.filePath)).delete();
        }
    }

    @Override
    protected void doStart() {
        // State 400 skips the call. The flag passed says whether setLoopCount last stored -1.
        if (this.getState() != 400) {
            this.channel.start(this.loopCount == -1);
        }
    }

    @Override
    protected void doStop() {
        this.channel.stop();
    }

    @Override
    public long seek(long position) {
        try {
            // Any Throwable from the check is printed, and 0 is returned instead of the requested
            // position.
            this.checkMediaTime(position);
        } catch (Throwable ioe) {
            ioe.printStackTrace();
            position = 0L;
        }
        return position;
    }

    @Override
    public void setLoopCount(int count) {
        this.checkLoopCount(count);
        this.loopCount = count;
    }

    @Override
    public int getState() {
        // 100 is reported when there is no channel.
        return this.channel != null ? this.channel.getState() : 100;
    }
}
