/*
 * Holds parsed header fields plus the threshold read after the records.
 */
package com.telsarix.mobilecommon.AntiVirus;

final class AVBehaviorEngineHeader
{
    int mFileSymbol;
    String mEngineVersion;
    int mTotalNumber;
    int mMalcodePoint;
}
