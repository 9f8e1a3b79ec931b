/**
 * Decompresses a bzip2-style bit stream that starts directly at a block header, writing into a
 * caller's buffer through one shared BlockDecoder. decompress resets that decoder's input, output
 * and counters under its lock and calls readBlock. For each block, readBlock reads the header and
 * the used-byte map, builds Huffman tables with createDecodeTables, and decodes move-to-front and
 * run symbols into the static tt array. It then links tt for the inverse Burrows-Wheeler walk,
 * which writeBlockOutput follows while expanding byte runs into the output. Every bit read goes
 * through readBits, most significant bit first.
 */
public final class Bzip2Decoder {
	
	/**
	 * Single decoder used by every call; decompress locks on it, so calls run one at a time.
	 */
	private static BlockDecoder decoder;
	/**
	 * Printed when a block sets its randomised bit; only ever set to the empty string here.
	 */
	private static String message;
	
	static {
		message = "";
		decoder = new BlockDecoder();
	}
	
	/**
	 * Returns the bytes written to dst from index 0, computed as dstLen minus the output space
	 * still free after readBlock. Input is read from srcOff, and bit state and totals restart at
	 * zero on each call.
	 */
	public static int decompress(byte[] dst, int dstLen, byte[] src, int srcLen, int srcOff) {
		int dstLenOriginal = dstLen;
		synchronized(decoder) {
			decoder.input = src;
			decoder.inputPos = srcOff;
			decoder.output = dst;
			decoder.outputPos = 0;
			decoder.availableIn = srcLen;
			decoder.availableOut = dstLen;
			decoder.bitCount = 0;
			decoder.bitBuffer = 0;
			decoder.totalInLow = 0;
			decoder.totalInHigh = 0;
			decoder.totalOutLow = 0;
			decoder.totalOutHigh = 0;
			decoder.blockNumber = 0;
			readBlock(decoder);
			
			dstLen = decoder.availableOut;
		}
		return dstLenOriginal - dstLen;
	}
	
	/**
	 * Undoes the first run-length stage while walking the chain in tt: four equal bytes are
	 * followed by a count byte, so A A A A 3 B yields seven A's, then B. lastByte holds the byte
	 * already read ahead, currentByte the byte being written and runIndex its pending copies;
	 * these go back into state when output fills.
	 */
	private static void writeBlockOutput(BlockDecoder state) {
		byte currentByte = state.currentByte;
		int runIndex = state.runIndex;
		int symCount = state.symCount;
		int lastByte = state.lastByte;
		int[] tt = BlockDecoder.tt;
		int tPos = state.tPos;
		byte[] output = state.output;
		int outputPos = state.outputPos;
		int availableOut = state.availableOut;
		int availableOutOriginal = availableOut;
		// symCount counts chain reads, the first made in readBlock; at blockSize + 1 the byte in
		// lastByte was read past the block.
		int end = state.blockSize + 1;
		
		out:
		while (true) {
			if (runIndex > 0) {
				// flush the pending run, the last byte of it is written below
				while (true) {
					// Output is full; runIndex keeps the copies still owed so the run can be
					// finished later.
					if (availableOut == 0) {
						break out;
					}
					if (runIndex == 1) {
						break;
					}
					output[outputPos] = currentByte;
					runIndex--;
					outputPos++;
					availableOut--;
				}
				output[outputPos] = currentByte;
				outputPos++;
				availableOut--;
			}
			
			boolean again = true;
			while (again) {
				again = false;
				// Block fully written; runIndex 0 lets readBlock go on to the next block.
				if (symCount == end) {
					runIndex = 0;
					break out;
				}
				currentByte = (byte) lastByte;
				tPos = tt[tPos];
				byte next = (byte) (tPos & 255);
				tPos >>= 8;
				symCount++;
				// A byte unlike its successor is written once, and the scan continues from the
				// successor.
				if (next != lastByte) {
					lastByte = next;
					if (availableOut == 0) {
						runIndex = 1;
						break out;
					}
					output[outputPos] = currentByte;
					outputPos++;
					availableOut--;
					again = true;
					continue;
				}
				// Two equal bytes leave this loop (again is false) to count a run, unless the
				// second is the read past the block; then the byte is written alone and the next
				// pass ends the block.
				if (symCount != end) {
					continue;
				}
				if (availableOut == 0) {
					runIndex = 1;
					break out;
				}
				output[outputPos] = currentByte;
				outputPos++;
				availableOut--;
				again = true;
			}
			
			// two equal bytes seen, look for a longer run
			runIndex = 2;
			int entry = tt[tPos];
			byte next = (byte) (entry & 255);
			tPos = entry >> 8;
			symCount++;
			// Any read that breaks the run or reaches the block end leaves runIndex as the run
			// length, which the flush at the loop top writes before continuing from lastByte.
			if (symCount != end) {
				if (next != lastByte) {
					lastByte = next;
				} else {
					runIndex = 3;
					entry = tt[tPos];
					next = (byte) (entry & 255);
					tPos = entry >> 8;
					symCount++;
					if (symCount != end) {
						if (next != lastByte) {
							lastByte = next;
						} else {
							// four equal bytes are followed by the extra run length
							entry = tt[tPos];
							next = (byte) (entry & 255);
							tPos = entry >> 8;
							symCount++;
							// Run length is 4 plus the count byte, so 4 to 259; the byte after the
							// count goes into lastByte.
							runIndex = (next & 255) + 4;
							entry = tt[tPos];
							lastByte = (byte) (entry & 255);
							tPos = entry >> 8;
							symCount++;
						}
					}
				}
			}
		}
		
		// Adds this call's output to the split 64-bit total; a low word that compares below its
		// old value carries into the high word.
		int previousTotalOut = state.totalOutLow;
		state.totalOutLow += availableOutOriginal - availableOut;
		if (state.totalOutLow < previousTotalOut) {
			state.totalOutHigh++;
		}
		state.currentByte = currentByte;
		state.runIndex = runIndex;
		state.symCount = symCount;
		state.lastByte = lastByte;
		BlockDecoder.tt = tt;
		state.tPos = tPos;
		state.output = output;
		state.outputPos = outputPos;
		state.availableOut = availableOut;
	}
	
	/**
	 * Decodes blocks in turn until one begins with the byte 23 or writeBlockOutput leaves a block
	 * unfinished because output is full.
	 */
	private static void readBlock(BlockDecoder state) {
		int groupMinLen = 0;
		int[] limit = null;
		int[] base = null;
		int[] perm = null;
		state.blockSize100k = 1;
		// tt is static with 100000 entries, created once and reused by every block and later call.
		if (BlockDecoder.tt == null) {
			BlockDecoder.tt = new int[state.blockSize100k * 100000];
		}
		
		boolean moreBlocks = true;
		while (moreBlocks) {
			byte blockType = readByte(state);
			if (blockType == 23) {
				return;
			}
			
			// The other header bytes are read and ignored: five before the block count rises and
			// four after.
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			state.blockNumber++;
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			
			if (readBit(state) != 0) {
				state.randomised = true;
			} else {
				state.randomised = false;
			}
			
			if (state.randomised) {
				System.out.println(Bzip2Decoder.message);
			}
			
			state.origPtr = 0;
			byte value = readByte(state);
			// origPtr is 24-bit big-endian; bytes 1, 2, 3 give 66051.
			state.origPtr = state.origPtr << 8 | value & 255;
			value = readByte(state);
			state.origPtr = state.origPtr << 8 | value & 255;
			value = readByte(state);
			state.origPtr = state.origPtr << 8 | value & 255;
			
			// bitmap of the used bytes
			for (int i = 0; i < 16; i++) {
				state.inUse16[i] = readBit(state) == 1;
			}
			for (int i = 0; i < 256; i++) {
				state.inUse[i] = false;
			}
			// Only ranges flagged in inUse16 carry 16 more bits, so byte i * 16 + j is present
			// when its bit is 1.
			for (int i = 0; i < 16; i++) {
				if (state.inUse16[i]) {
					for (int j = 0; j < 16; j++) {
						if (readBit(state) == 1) {
							state.inUse[i * 16 + j] = true;
						}
					}
				}
			}
			collectUsedBytes(state);
			
			// Two run symbols, nInUse - 1 move-to-front positions and the end-of-block symbol
			// nInUse + 1.
			int alphaSize = state.nInUse + 2;
			// Each selector is unary: the number of 1 bits before a 0.
			int groupCount = readBits(3, state);
			int selectorCount = readBits(15, state);
			for (int i = 0; i < selectorCount; i++) {
				int j = 0;
				while (readBit(state) != 0) {
					j++;
				}
				state.selectorsMtf[i] = (byte) j;
			}
			
			// undo the move-to-front coding of the selectors
			byte[] groupOrder = new byte[6];
			// For each selector the table at its position moves to the front, so order 0 1 2 with
			// value 2 gives table 2 and order 2 0 1.
			for (byte v = 0; v < groupCount; v++) {
				groupOrder[v] = v;
			}
			for (int i = 0; i < selectorCount; i++) {
				byte v = state.selectorsMtf[i];
				byte group = groupOrder[v];
				for (; v > 0; v--) {
					groupOrder[v] = groupOrder[v - 1];
				}
				groupOrder[0] = group;
				state.selectors[i] = group;
			}
			
			// code lengths, delta coded
			for (int t = 0; t < groupCount; t++) {
				// Per symbol, a 1 then 0 adds one and a 1 then 1 subtracts one until a 0; the
				// length carries over as the start for the next symbol.
				int length = readBits(5, state);
				for (int i = 0; i < alphaSize; i++) {
					while (readBit(state) != 0) {
						if (readBit(state) == 0) {
							length++;
						} else {
							length--;
						}
					}
					state.lengths[t][i] = (byte) length;
				}
			}
			
			for (int t = 0; t < groupCount; t++) {
				int minLen = 32;
				byte maxLen = 0;
				for (int i = 0; i < alphaSize; i++) {
					if (state.lengths[t][i] > maxLen) {
						maxLen = state.lengths[t][i];
					}
					if (state.lengths[t][i] < minLen) {
						minLen = state.lengths[t][i];
					}
				}
				createDecodeTables(state.limits[t], state.bases[t], state.perm[t], state.lengths[t], minLen, maxLen, alphaSize);
				state.minLens[t] = minLen;
			}
			
			int endOfBlock = state.nInUse + 1;
			int groupIndex = -1;
			int groupPos = 0;
			for (int i = 0; i <= 255; i++) {
				state.byteCounts[i] = 0;
			}
			
			// Packs 16 lists of 16 symbol indices at the end of mtfSymbols, list i holding i * 16
			// to i * 16 + 15; mtfBase[i] marks where list i begins.
			int k = state.mtfArraySize - 1;
			for (int i = 15; i >= 0; i--) {
				for (int j = 15; j >= 0; j--) {
					state.mtfSymbols[k] = (byte) (i * 16 + j);
					k--;
				}
				state.mtfBase[i] = k + 1;
			}
			
			int blockSize = 0;
			// groupPos is 0 here, so the first table is always loaded.
			if (groupPos == 0) {
				groupIndex++;
				groupPos = state.groupSize;
				byte group = state.selectors[groupIndex];
				groupMinLen = state.minLens[group];
				limit = state.limits[group];
				perm = state.perm[group];
				base = state.bases[group];
			}
			groupPos--;
			int zn = groupMinLen;
			// Reads minLen bits, then appends one bit at a time while the value exceeds the
			// largest code of that length; zvec - base[zn] then indexes perm.
			int zvec = readBits(zn, state);
			while (zvec > limit[zn]) {
				zn++;
				zvec = zvec << 1 | readBit(state);
			}
			int nextSym = perm[zvec - base[zn]];
			
			while (nextSym != endOfBlock) {
				byte c;
				if (nextSym == 0 || nextSym == 1) {
					// run of the front symbol, length coded in bijective base 2
					int runLength = -1;
					int weight = 1;
					do {
						if (nextSym == 0) {
							runLength += weight;
						} else if (nextSym == 1) {
							runLength += 2 * weight;
						}
						weight *= 2;
						
						if (groupPos == 0) {
							groupIndex++;
							groupPos = state.groupSize;
							byte group = state.selectors[groupIndex];
							groupMinLen = state.minLens[group];
							limit = state.limits[group];
							perm = state.perm[group];
							base = state.bases[group];
						}
						groupPos--;
						zn = groupMinLen;
						zvec = readBits(zn, state);
						while (zvec > limit[zn]) {
							zn++;
							zvec = zvec << 1 | readBit(state);
						}
						nextSym = perm[zvec - base[zn]];
					} while (nextSym == 0 || nextSym == 1);
					
					runLength++;
					// A run repeats the byte at the front of the move-to-front list, which stays
					// in place.
					c = state.seqToUnseq[state.mtfSymbols[state.mtfBase[0]] & 255];
					state.byteCounts[c & 255] += runLength;
					while (runLength > 0) {
						BlockDecoder.tt[blockSize] = c & 255;
						blockSize++;
						runLength--;
					}
					continue;
				}
				
				int index = nextSym - 1;
				// Inside the front list the entry is shifted to the front in place, four moves per
				// step, then one at a time.
				if (index < state.mtfListSize) {
					int front = state.mtfBase[0];
					c = state.mtfSymbols[front + index];
					while (index > 3) {
						int pos = front + index;
						state.mtfSymbols[pos] = state.mtfSymbols[pos - 1];
						state.mtfSymbols[pos - 1] = state.mtfSymbols[pos - 2];
						state.mtfSymbols[pos - 2] = state.mtfSymbols[pos - 3];
						state.mtfSymbols[pos - 3] = state.mtfSymbols[pos - 4];
						index -= 4;
					}
					while (index > 0) {
						state.mtfSymbols[front + index] = state.mtfSymbols[front + index - 1];
						index--;
					}
					state.mtfSymbols[front] = c;
				} else {
					// Farther positions: remove the entry from its list, then pass each earlier
					// list's last entry to the front of the next, so every list keeps 16 entries
					// and list 0 begins one slot earlier with c in front.
					int list = index / state.mtfListSize;
					int offset = index % state.mtfListSize;
					int pos = state.mtfBase[list] + offset;
					c = state.mtfSymbols[pos];
					while (pos > state.mtfBase[list]) {
						state.mtfSymbols[pos] = state.mtfSymbols[pos - 1];
						pos--;
					}
					state.mtfBase[list]++;
					while (list > 0) {
						state.mtfBase[list]--;
						state.mtfSymbols[state.mtfBase[list]] = state.mtfSymbols[state.mtfBase[list - 1] + state.mtfListSize - 1];
						list--;
					}
					state.mtfBase[0]--;
					state.mtfSymbols[state.mtfBase[0]] = c;
					
					// the front list is exhausted, spread the lists out again
					if (state.mtfBase[0] == 0) {
						// With no room left before list 0, the lists are copied back to the end of
						// the array as at block start.
						int target = state.mtfArraySize - 1;
						for (int i = 15; i >= 0; i--) {
							for (int j = 15; j >= 0; j--) {
								state.mtfSymbols[target] = state.mtfSymbols[state.mtfBase[i] + j];
								target--;
							}
							state.mtfBase[i] = target + 1;
						}
					}
				}
				
				state.byteCounts[state.seqToUnseq[c & 255] & 255]++;
				BlockDecoder.tt[blockSize] = state.seqToUnseq[c & 255] & 255;
				blockSize++;
				
				if (groupPos == 0) {
					groupIndex++;
					groupPos = state.groupSize;
					byte group = state.selectors[groupIndex];
					groupMinLen = state.minLens[group];
					limit = state.limits[group];
					perm = state.perm[group];
					base = state.bases[group];
				}
				groupPos--;
				zn = groupMinLen;
				zvec = readBits(zn, state);
				while (zvec > limit[zn]) {
					zn++;
					zvec = zvec << 1 | readBit(state);
				}
				nextSym = perm[zvec - base[zn]];
			}
			
			state.runIndex = 0;
			state.currentByte = 0;
			// cumFreq[b] becomes the count of block bytes below b; counts of 2 for byte 0 and 3
			// for byte 1 give cumFreq[2] = 5.
			state.cumFreq[0] = 0;
			for (int i = 1; i <= 256; i++) {
				state.cumFreq[i] = state.byteCounts[i - 1];
			}
			for (int i = 1; i <= 256; i++) {
				state.cumFreq[i] += state.cumFreq[i - 1];
			}
			// The k-th occurrence of byte b sits at position cumFreq[b] + k, and i goes into that
			// entry's upper 24 bits; only upper bits are ORed, so low bytes still read correctly.
			for (int i = 0; i < blockSize; i++) {
				byte symbol = (byte) (BlockDecoder.tt[i] & 255);
				BlockDecoder.tt[state.cumFreq[symbol & 255]] |= i << 8;
				state.cumFreq[symbol & 255]++;
			}
			
			// The chain starts at origPtr's link; the first byte is read into lastByte and
			// counted.
			state.tPos = BlockDecoder.tt[state.origPtr] >> 8;
			state.symCount = 0;
			state.tPos = BlockDecoder.tt[state.tPos];
			state.lastByte = (byte) (state.tPos & 255);
			state.tPos >>= 8;
			state.symCount++;
			state.blockSize = blockSize;
			writeBlockOutput(state);
			
			// Moves on only if the whole block was written with no run pending.
			moreBlocks = state.symCount == state.blockSize + 1 && state.runIndex == 0;
		}
	}
	
	/**
	 * Reads 8 bits from the current bit position, which need not be byte-aligned.
	 */
	private static byte readByte(BlockDecoder state) {
		return (byte) readBits(8, state);
	}
	
	private static byte readBit(BlockDecoder state) {
		return (byte) readBits(1, state);
	}
	
	/**
	 * With bitBuffer ending in 10110 and bitCount 5, readBits(3) returns 5 and leaves bitCount 2;
	 * older bits shift off the top of the int without touching the low bitCount bits for the
	 * counts used here.
	 */
	private static int readBits(int count, BlockDecoder state) {
		while (true) {
			if (state.bitCount >= count) {
				int value = state.bitBuffer >> state.bitCount - count & (1 << count) - 1;
				state.bitCount -= count;
				return value;
			}
			
			state.bitBuffer = state.bitBuffer << 8 | state.input[state.inputPos] & 255;
			state.bitCount += 8;
			++state.inputPos;
			--state.availableIn;
			++state.totalInLow;
			// The high word rises when the low input total wraps to 0.
			if (state.totalInLow == 0) {
				++state.totalInHigh;
			}
		}
	}
	
	/**
	 * With bytes 10 and 65 present, seqToUnseq starts 10, 65 and nInUse is 2.
	 */
	private static void collectUsedBytes(BlockDecoder state) {
		state.nInUse = 0;
		for (int i = 0; i < 256; i++) {
			if (state.inUse[i]) {
				state.seqToUnseq[state.nInUse] = (byte) i;
				++state.nInUse;
			}
		}
	}
	
	/**
	 * perm lists symbols by length, then symbol; limits[n] is the largest n-bit code and bases[n]
	 * is subtracted from an n-bit code to index perm. For lengths 1, 2, 2: perm 0 1 2, limits[1] =
	 * 0, limits[2] = 3, bases[2] = 1, so code 10 (2) gives symbol 1.
	 */
	private static void createDecodeTables(int[] limits, int[] bases, int[] perm, byte[] lengths, int minLen, int maxLen, int alphaSize) {
		int pp = 0;
		for (int i = minLen; i <= maxLen; i++) {
			for (int j = 0; j < alphaSize; j++) {
				if (lengths[j] == i) {
					perm[pp] = j;
					pp++;
				}
			}
		}
		for (int i = 0; i < 23; i++) {
			bases[i] = 0;
		}
		// bases[n + 1] counts codes of length n; the running sum then makes bases[n] the count of
		// shorter codes, and 23 entries fit lengths up to 21.
		for (int i = 0; i < alphaSize; i++) {
			bases[lengths[i] + 1]++;
		}
		for (int i = 1; i < 23; i++) {
			bases[i] += bases[i - 1];
		}
		for (int i = 0; i < 23; i++) {
			limits[i] = 0;
		}
		int vec = 0;
		// Codes of each length follow the last code of the previous length, doubled for the extra
		// bit.
		for (int i = minLen; i <= maxLen; i++) {
			vec += bases[i + 1] - bases[i];
			limits[i] = vec - 1;
			vec <<= 1;
		}
		// At minLen bases stays 0, as no code is shorter.
		for (int i = minLen + 1; i <= maxLen; i++) {
			bases[i] = (limits[i - 1] + 1 << 1) - bases[i];
		}
	}
}
