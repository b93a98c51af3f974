package com.jalvizo.imoji.models;
