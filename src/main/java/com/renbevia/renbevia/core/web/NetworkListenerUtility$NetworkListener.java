package com.renbevia.renbevia.core.web;
