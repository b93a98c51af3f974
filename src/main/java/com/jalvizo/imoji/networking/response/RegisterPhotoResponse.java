package com.jalvizo.imoji.networking.response;

public class RegisterPhotoResponse extends BasicResponse {
}
