public final class Bzip2Decoder {
	
	private static BlockDecoder decoder;
	private static String message;
	
	static {
		message = "";
		decoder = new BlockDecoder();
	}
	
	public static int decompress(byte[] dst, int dstOff, byte[] src, int srcLen, int srcOff) {
		int dstOffOriginal = dstOff;
		synchronized(decoder) {
			decoder.input = src;
			decoder.inputPos = srcOff;
			decoder.output = dst;
			decoder.outputPos = 0;
			decoder.bitBuffer = srcLen;
			decoder.runStart = dstOff;
			decoder.bitCount = 0;
			decoder.origPtr = 0;
			decoder.blockLength = 0;
			decoder.blockLengthHigh = 0;
			decoder.runCount = 0;
			decoder.blockMax = 0;
			decoder.lastChar = 0;
			readBlock(decoder);
			
			dstOff = decoder.runStart;
		}
		dstOffOriginal = dstOffOriginal - dstOff;
		return dstOffOriginal;
	}
	
	private static void writeBlockOutput(BlockDecoder state) {
		byte currentByte = state.currentByte;
		int runIndex = state.runIndex;
		int symCount = state.symCount;
		int count = state.count;
		int[] crcTable = BlockDecoder.crcTable;
		int tPos = state.tPos;
		byte[] output = state.output;
		int outputPos = state.outputPos;
		int runStart = state.runStart;
		int runStartOriginal = runStart;
		int end = state.maxLen + 1;
		
		out:
		while (true) {
			if (runIndex > 0) {
				// flush the pending run, the last byte of it is written below
				while (true) {
					if (runStart == 0) {
						break out;
					}
					if (runIndex == 1) {
						break;
					}
					output[outputPos] = currentByte;
					runIndex--;
					outputPos++;
					runStart--;
				}
				output[outputPos] = currentByte;
				outputPos++;
				runStart--;
			}
			
			boolean again = true;
			while (again) {
				again = false;
				if (symCount == end) {
					runIndex = 0;
					break out;
				}
				currentByte = (byte) count;
				tPos = crcTable[tPos];
				byte next = (byte) (tPos & 255);
				tPos >>= 8;
				symCount++;
				if (next != count) {
					count = next;
					if (runStart == 0) {
						runIndex = 1;
						break out;
					}
					output[outputPos] = currentByte;
					outputPos++;
					runStart--;
					again = true;
					continue;
				}
				if (symCount != end) {
					continue;
				}
				if (runStart == 0) {
					runIndex = 1;
					break out;
				}
				output[outputPos] = currentByte;
				outputPos++;
				runStart--;
				again = true;
			}
			
			// two equal bytes seen, look for a longer run
			runIndex = 2;
			int entry = crcTable[tPos];
			byte next = (byte) (entry & 255);
			tPos = entry >> 8;
			symCount++;
			if (symCount != end) {
				if (next != count) {
					count = next;
				} else {
					runIndex = 3;
					entry = crcTable[tPos];
					next = (byte) (entry & 255);
					tPos = entry >> 8;
					symCount++;
					if (symCount != end) {
						if (next != count) {
							count = next;
						} else {
							// four equal bytes are followed by the extra run length
							entry = crcTable[tPos];
							next = (byte) (entry & 255);
							tPos = entry >> 8;
							symCount++;
							runIndex = (next & 255) + 4;
							entry = crcTable[tPos];
							count = (byte) (entry & 255);
							tPos = entry >> 8;
							symCount++;
						}
					}
				}
			}
		}
		
		int previousRunCount = state.runCount;
		state.runCount += runStartOriginal - runStart;
		if (state.runCount < previousRunCount) {
			state.blockMax++;
		}
		state.currentByte = currentByte;
		state.runIndex = runIndex;
		state.symCount = symCount;
		state.count = count;
		BlockDecoder.crcTable = crcTable;
		state.tPos = tPos;
		state.output = output;
		state.outputPos = outputPos;
		state.runStart = runStart;
	}
	
	private static void readBlock(BlockDecoder state) {
		int groupMinLen = 0;
		int[] limit = null;
		int[] base = null;
		int[] perm = null;
		state.numSelectors = 1;
		if (BlockDecoder.crcTable == null) {
			BlockDecoder.crcTable = new int[state.numSelectors * 100000];
		}
		
		boolean moreBlocks = true;
		while (moreBlocks) {
			byte blockType = readByte(state);
			if (blockType == 23) {
				return;
			}
			
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			state.lastChar++;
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
			
			state.charCount = 0;
			byte value = readByte(state);
			state.charCount = state.charCount << 8 | value & 255;
			value = readByte(state);
			state.charCount = state.charCount << 8 | value & 255;
			value = readByte(state);
			state.charCount = state.charCount << 8 | value & 255;
			
			// bitmap of the used bytes
			for (int i = 0; i < 16; i++) {
				state.inUse16[i] = readBit(state) == 1;
			}
			for (int i = 0; i < 256; i++) {
				state.inUse[i] = false;
			}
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
			
			int alphaSize = state.nInUse + 2;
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
				state.symbolMap[i] = 0;
			}
			
			int k = 4095;
			for (int i = 15; i >= 0; i--) {
				for (int j = 15; j >= 0; j--) {
					state.mtfSymbols[k] = (byte) (i * 16 + j);
					k--;
				}
				state.unseqToSeq[i] = k + 1;
			}
			
			int blockSize = 0;
			if (groupPos == 0) {
				groupIndex++;
				groupPos = 50;
				byte group = state.selectors[groupIndex];
				groupMinLen = state.minLens[group];
				limit = state.limits[group];
				perm = state.perm[group];
				base = state.bases[group];
			}
			groupPos--;
			int zn = groupMinLen;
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
							groupPos = 50;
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
					c = state.symbolBuf[state.mtfSymbols[state.unseqToSeq[0]] & 255];
					state.symbolMap[c & 255] += runLength;
					while (runLength > 0) {
						BlockDecoder.crcTable[blockSize] = c & 255;
						blockSize++;
						runLength--;
					}
					continue;
				}
				
				int index = nextSym - 1;
				if (index < 16) {
					int front = state.unseqToSeq[0];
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
					int list = index / 16;
					int offset = index % 16;
					int pos = state.unseqToSeq[list] + offset;
					c = state.mtfSymbols[pos];
					while (pos > state.unseqToSeq[list]) {
						state.mtfSymbols[pos] = state.mtfSymbols[pos - 1];
						pos--;
					}
					state.unseqToSeq[list]++;
					while (list > 0) {
						state.unseqToSeq[list]--;
						state.mtfSymbols[state.unseqToSeq[list]] = state.mtfSymbols[state.unseqToSeq[list - 1] + 16 - 1];
						list--;
					}
					state.unseqToSeq[0]--;
					state.mtfSymbols[state.unseqToSeq[0]] = c;
					
					// the front list is exhausted, spread the lists out again
					if (state.unseqToSeq[0] == 0) {
						int target = 4095;
						for (int i = 15; i >= 0; i--) {
							for (int j = 15; j >= 0; j--) {
								state.mtfSymbols[target] = state.mtfSymbols[state.unseqToSeq[i] + j];
								target--;
							}
							state.unseqToSeq[i] = target + 1;
						}
					}
				}
				
				state.symbolMap[state.symbolBuf[c & 255] & 255]++;
				BlockDecoder.crcTable[blockSize] = state.symbolBuf[c & 255] & 255;
				blockSize++;
				
				if (groupPos == 0) {
					groupIndex++;
					groupPos = 50;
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
			state.cumFreq[0] = 0;
			for (int i = 1; i <= 256; i++) {
				state.cumFreq[i] = state.symbolMap[i - 1];
			}
			for (int i = 1; i <= 256; i++) {
				state.cumFreq[i] += state.cumFreq[i - 1];
			}
			for (int i = 0; i < blockSize; i++) {
				byte symbol = (byte) (BlockDecoder.crcTable[i] & 255);
				BlockDecoder.crcTable[state.cumFreq[symbol & 255]] |= i << 8;
				state.cumFreq[symbol & 255]++;
			}
			
			state.tPos = BlockDecoder.crcTable[state.charCount] >> 8;
			state.symCount = 0;
			state.tPos = BlockDecoder.crcTable[state.tPos];
			state.count = (byte) (state.tPos & 255);
			state.tPos >>= 8;
			state.symCount++;
			state.maxLen = blockSize;
			writeBlockOutput(state);
			
			moreBlocks = state.symCount == state.maxLen + 1 && state.runIndex == 0;
		}
	}
	
	private static byte readByte(BlockDecoder state) {
		int bits = readBits(8, state);
		byte value = (byte) bits;
		return value;
	}
	
	private static byte readBit(BlockDecoder state) {
		int bit = readBits(1, state);
		return (byte) bit;
	}
	
	private static int readBits(int count, BlockDecoder state) {
		while (true) {
			if (state.bitCount >= count) {
				int value = state.origPtr >> state.bitCount - count & (1 << count) - 1;
				state.bitCount -= count;
				return value;
			}
			
			state.origPtr = state.origPtr << 8 | state.input[state.inputPos] & 255;
			state.bitCount += 8;
			++state.inputPos;
			--state.bitBuffer;
			++state.blockLength;
			if (state.blockLength == 0) {
				++state.blockLengthHigh;
			}
		}
	}
	
	private static void collectUsedBytes(BlockDecoder state) {
		state.nInUse = 0;
		for (int i = 0; i < 256; i++) {
			if (state.inUse[i]) {
				state.symbolBuf[state.nInUse] = (byte) i;
				++state.nInUse;
			}
		}
	}
	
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
		for (int i = minLen; i <= maxLen; i++) {
			vec += bases[i + 1] - bases[i];
			limits[i] = vec - 1;
			vec <<= 1;
		}
		for (int i = minLen + 1; i <= maxLen; i++) {
			bases[i] = (limits[i - 1] + 1 << 1) - bases[i];
		}
	}
}
