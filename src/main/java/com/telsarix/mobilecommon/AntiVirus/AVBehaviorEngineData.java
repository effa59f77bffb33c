/*
 * Holds one parsed permission record: name suffix, id and point.
 */
package com.telsarix.mobilecommon.AntiVirus;

final class AVBehaviorEngineData
{
    String permissionName;
    int permissionInfo;
    int point;
}
