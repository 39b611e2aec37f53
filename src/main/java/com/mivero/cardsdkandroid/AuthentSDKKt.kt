package com.mivero.cardsdkandroid
