# Example script: run it with the command in README.md.
import time

from can import CanMessage, CanSignal, DbcManager, DbcObject
from datahandling import SignalListener
from jarray import array
from nl.evnotro.hantune.scripting import ScriptedSignal
from nl.evnotro.hantune.scripting.jython import JythonEntryPoint


class Printer(SignalListener):
    def valueUpdate(self, value, timestamp):
        print("scripted signal: %s at %d us" % (value, timestamp))


class Example(JythonEntryPoint):
    def setHANtune(self, hantune):
        xcp = hantune.getXcp()
        if not xcp.startXCP():
            print("XCP start failed: " + xcp.getError())
            return
        print("XCP connected")

        dbc = DbcObject("example")
        message = CanMessage(0x100, "Engine", 8)
        message.addSignal(CanSignal("rpm", 0, 16, 0.25, 0))
        dbc.addMessage(message)
        DbcManager.addDbc(dbc)

        xcp.sendCanMessage(0x100, array([0x40, 0x1F, 0, 0, 0, 0, 0, 0], 'b'), False)
        time.sleep(0.2)
        rpm = DbcManager.getSignalByName("rpm")
        print("rpm = %s at %d us" % (rpm.getValue(), rpm.getTimestamp()))

        signal = ScriptedSignal("setpoint")
        signal.addListener(Printer())
        signal.setValueAndTime(42.5, 1000)

        xcp.closeConnection()
        print("closed")


example = Example()
