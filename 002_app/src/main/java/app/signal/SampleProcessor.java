package app.signal;

/** SampleProcessor describes an object which can apply some
	operation to a span of samples and store the result in an
	array.
*/
public interface SampleProcessor
{
	/**
	 * The result goes into dest, starting at index zero.
	 */
	void process(float[] src, int srcOffset, float[] dest); 
	void processInPlace(float[] src, int srcOffset, float[] dest); 
}
