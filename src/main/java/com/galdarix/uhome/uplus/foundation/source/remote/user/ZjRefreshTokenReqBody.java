/*
 * Request body bean carrying a refresh token plus brand and model strings. It is built either
 * empty and filled through setters, or in one step through the three-argument constructor.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * Refreshes the session with the refresh token.
 */
public class ZjRefreshTokenReqBody {
    /**
     * Leaves all three fields null until the setters run, so an unfilled body carries no token.
     */
    public ZjRefreshTokenReqBody() {
    }

    public ZjRefreshTokenReqBody(String refreshToken, String brand, String model) {
        this.refreshToken = refreshToken;
        this.brand = brand;
        this.model = model;
    }

    private String refreshToken;
    private String brand;
    private String model;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
