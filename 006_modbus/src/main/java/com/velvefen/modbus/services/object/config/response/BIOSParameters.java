/*
 * Holds a scan value and a config parameter. The constructor converts the config code through
 * ConfigParameter.fromInt, so a code other than 0, 1 or 2 throws InvalidConfigParameter and no
 * object is made.
 */
package com.velvefen.modbus.services.object.config.response;

import com.velvefen.modbus.exceptions.InvalidConfigParameter;

public class BIOSParameters {
	private final int scanParameter;
	private final ConfigParameter configParameter;

	public BIOSParameters(int scanParameter, int configParameter) throws InvalidConfigParameter {
		this.scanParameter = scanParameter;
		this.configParameter = ConfigParameter.fromInt(configParameter);
	}

	public int getScanParameter() {
		return scanParameter;
	}

	public int getConfigParameter() {
		return configParameter.getValue();
	}

	public String getConfigParameterAsString() {
		return configParameter.getMessage();
	}
}
