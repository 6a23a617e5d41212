// Stand-in for the InMobi ad SDK's IMAdRequest (request targeting and its enums); the real SDK is not available.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode { NO_FILL }

	public enum GenderType { NONE }

	public enum EducationType { Edu_None }

	public enum EthnicityType { Eth_None }
}
