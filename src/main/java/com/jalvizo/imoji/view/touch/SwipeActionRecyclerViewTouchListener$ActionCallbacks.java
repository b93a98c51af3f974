package com.jalvizo.imoji.view.touch;
