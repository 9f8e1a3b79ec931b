/*
 * Checks that an envelope header is read to its end and that sampling steps linearly between
 * points over a given number of samples.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EnvelopeDecoderTest {

	@Test
	void samplesLinearlyBetweenThePoints() {
		Buffer stream = new Buffer((byte) -103, new CacheWriter().bytes(20).ints(100, 200).bytes(3)
				.shorts(0, 0, 32768, 1000, 65535, 1000).toArray());
		EnvelopeDecoder envelope = new EnvelopeDecoder();
		envelope.readHeader(false, stream);
		assertArrayEquals(new int[] {20, 100, 200}, new int[] {envelope.duration, envelope.volumeStart, envelope.volumeEnd});
		assertEquals(stream.payload.length, stream.position);
		envelope.reset((byte) 1);
		int[] samples = new int[100];
		for (int i = 0; i < samples.length; i++)
			samples[i] = envelope.sample(false, 100);
		// Over 100 samples, the rise to 1000 takes the first half. Sample 25 reads 500, sample 49
		// reads 1000 × 49 / 50 = 980, and from sample 50 on the value holds at 1000.
		assertArrayEquals(new int[] {0, 500, 980, 1000, 1000}, new int[] {samples[0], samples[25], samples[49], samples[50], samples[99]});
	}
}
