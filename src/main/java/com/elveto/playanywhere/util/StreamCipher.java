/*
 * Transforms byte ranges in place with a one-byte keystream seeded from the stored device id.
 * Encrypt and decrypt run the same XOR, so applying it twice from the same starting state restores
 * the data.
 */
package com.elveto.playanywhere.util;

import com.elveto.playanywhere.cache.DatabaseManager;

public class StreamCipher {

	private int				keyState;
	private DatabaseManager	settings;

	public StreamCipher() {

		settings = GlobalApplicationData.getSettings();

		// The stored device id must parse as an int, otherwise NumberFormatException is thrown.
		// Its four bytes are XOR-folded: 258 (0x102) gives 0x102 ^ 0x1 = 0x103, which keeps 0x03.
		int key  = Integer.parseInt(settings.getStoredDeviceId());
		int hash = key;
		hash ^= (key >>> 8 );
		hash ^= (key >>> 16);
		hash ^= (key >>> 24);
		keyState = hash & 0xFF;

	}

	// XORs each byte with the key state, then advances the state as a shift register
	private void xorStream (byte[] data, int start, int length) {

		// keyState persists across calls, so decrypting needs an instance whose state matches the
		// state at the start of encryption.
		for (int i = start; i < (start + length); i++) {

			int k  = (keyState & 0x01) << 7;
			k     ^= (keyState & 0x02) << 6;
			k     ^= (keyState & 0x04) << 5;
			k     ^= (keyState & 0x80);
			// The new state is the old one shifted right, with a top bit equal to bits 0, 1, 2 and
			// 7 XORed together. For example, 0x03 has bits 0 and 1 cancelling, so the next state
			// is 0x01.
			k      = (keyState >>> 1) | k;

			data[i] ^= keyState;
			keyState = k & 0xFF;
		}

	}

	public void encrypt(byte[] data, int start, int length) {

		xorStream(data, start, length);
	}

	public void decrypt(byte[] data, int start, int length) {

		xorStream(data, start, length);
	}
}
