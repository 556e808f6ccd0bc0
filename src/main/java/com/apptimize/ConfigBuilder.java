package com.apptimize;

// The settings a ConfigJson capabilities message is built for (it carries no values of its own)
class ConfigBuilder {
}
