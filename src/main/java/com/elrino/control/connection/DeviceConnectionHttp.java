/*
 * Sends each command as an HTTP GET to the device's host with the command text appended, and
 * returns the response body. A completed call marks the connection connected; an IOException marks
 * it disconnected and yields an empty string. The delay, retry, end character and verification
 * arguments are not used.
 */
package com.elrino.control.connection;

import com.elrino.control.IControlUpdateListener;
import com.elrino.control.model.configuration.ControlDevice;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceConnectionHttp extends DeviceConnection {

	private OkHttpClient client = new OkHttpClient();

	public DeviceConnectionHttp(ControlDevice device, IControlUpdateListener updateListener) {
		super(device, updateListener);
		this.logger.info("Started HTTP connection", device);
	}

	@Override
	void startConnection() {
		setConnected();
	}

	@Override
	public String executeCommand(String command, int delay, boolean retry, Character endChar, boolean useVerification) {

		try {
			// The command is appended with no separator in between.
			String httpUrl = device.getHttpHost() + command;
			logger.debug("Calling GET method to " + httpUrl, device);
			Request request = new Request.Builder()
					.url(httpUrl)
					.build();

			try (Response response = client.newCall(request).execute()) {
				setConnected();
				return response.body().string();
			}
		} catch (IOException e) {
			logger.error(e.getMessage() ,device);
			e.printStackTrace();
			setDisconnected();
		}
		return "";
	}

	@Override
	public String executeCommand(byte[] command, int delay, boolean retry, Character endChar, boolean useVerification) {
		// Bytes are decoded with the platform default charset and then sent as text.
		return executeCommand(new String(command), delay, retry, endChar, useVerification);
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isConnected()
	{
		// Reports connected regardless of the tracked status.
		return true;
	}


}
