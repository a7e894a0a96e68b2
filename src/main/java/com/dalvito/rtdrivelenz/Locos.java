/*
 * Holds one row of the locomotive list: raw image bytes, name, address as text and category name,
 * all set in the constructor and changeable through setters. The image array may be null, since
 * the list screen passes null for locomotives without an extended record.
 */
package com.dalvito.rtdrivelenz;

public class Locos {
    private byte[] _imageloco;
    private String _nameloco;
    private String _addressloco;
    private String _categoryloco;

    public Locos(byte[] imageloco, String nameloco, String addressloco, String categoryloco) {
        this._imageloco=imageloco;
        this._nameloco=nameloco;
        this._addressloco=addressloco;
        this._categoryloco=categoryloco;
    }

    public String getAddressLoco() {
        return _addressloco;
    }

    public String getCategoryLoco() {
        return _categoryloco;
    }

    public byte[] getImageLoco() {
        return _imageloco;
    }

    public String getNameLoco() {
        return _nameloco;
    }

    public void setAddressLoco(String addressloco) {
        this._addressloco = addressloco;
    }

    public void setCatgeoryLoco(String catgeoryloco) {
        this._categoryloco = catgeoryloco;
    }

    public void setImageLoco(byte[] imageloco) {
        this._imageloco = imageloco;
    }

    public void setNameLoco(String nameloco) {
        this._nameloco = nameloco;
    }
}
