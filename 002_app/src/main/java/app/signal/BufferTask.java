/*
 * On release, passes the stored writer and a new zero-filled rows-by-cols float array to
 * ChannelBuffer.setData.
 */
package app.signal;

import app.util.Releasable;

class BufferTask implements Releasable {
	private final int rows;
	private final int cols;
	private final ChannelBuffer writer;
	
	BufferTask( ChannelBuffer writer, int rows, int cols ) {
		this.writer = writer;
		this.rows = rows;
		this.cols = cols;
	}
	@Override
	public void release() {
		ChannelBuffer.setData( writer, new float[rows][cols] );
	}
}
