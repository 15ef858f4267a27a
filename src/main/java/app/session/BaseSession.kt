package app.session

import d.a.a0

abstract class BaseSession : a0
