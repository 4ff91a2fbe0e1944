/*
 * Chooses how many frames one block of a signal holds, using a short or a long preset.
 * computeFrameCount takes frame rate times the preset duration when the frame axis is named
 * "Time", and the preset frame count otherwise. It then caps the count so the block fits the
 * preset byte limit, and a count of zero, before or after the cap, becomes one.
 */
package app.signal;

public class BlockSizes {

	private static Preset shortPreset = new Preset() {

		{
			duration = .1;
			minFrames = 100;
			maxBytes = 1<<17;			
		}
		
	};
	
	private static Preset longPreset = new Preset() {

		{
			duration = .4;
			minFrames = 400;
			maxBytes = 1<<19;
		}
		
	};
	
	private static class Preset {
		public double duration;
		public int minFrames;
		public int maxBytes;		
	}
	
	public static int getShortFrameCount( SignalDescriptor2 descriptor ) {
		return computeFrameCount( descriptor, shortPreset );
	}
	
	public static int getLongFrameCount( SignalDescriptor2 descriptor ) {
		return computeFrameCount( descriptor, longPreset );
	}
	
	public static int computeFrameCount( SignalDescriptor2 descriptor, Preset preset ) 
	{
		int frameCount;
		if (descriptor.getFrameAxis().getName().equals("Time")) {
			// The int cast truncates, so a slow rate can give zero: a frame rate of 8 with
			// duration .1 gives 0.8, then 0, then 1 below.
			frameCount = (int) (descriptor.getFrameRate() * preset.duration);
		}
		else {
			frameCount = preset.minFrames;
		}

		if (frameCount == 0) {
			frameCount = 1;
		}

		int bytesPerFrame = 4 * descriptor.getNumChannels() * descriptor.getSampleArraySize();
		// Counts 4 bytes per sample: 2 channels with array size 1 take 8 bytes per frame, so the
		// short preset allows 131072 / 8 = 16384 frames.
		int maxFrames = preset.maxBytes / bytesPerFrame;
		if (frameCount > maxFrames) {
			frameCount = maxFrames;
			if (frameCount == 0) {
				frameCount = 1;
			}
		}
		
		return frameCount;
	}
}
