// Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener (MSA OAID SDK).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
