/*
 * Read-only member record of nickname, mobile and takepar_code strings.
 */
package com.ixrazo.bean;

public class Member {

    private String nickname;
    private String mobile;
    private String takepar_code;

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTakepar_code() {
        return takepar_code;
    }
}
