// Content script of the built-in extension that BrowserGecko installs. It gives the page the same interface as
// the WebView bridge:
//   page -> app: window.android.<method>(data), posted to the app as {"method": "<method>", "data": data}
//                (data is the JSON string the method takes, or null)
//   app -> page: the app's {"method": "android<name>", "data": "<json>"} is handed to the page's
//                gbPostBus({"data": message}), as the WebView sender does
const port = browser.runtime.connectNative("messaging_bus");

const METHODS = [
    "acknowledgeConfirm", "requestAdminMode", "requestDisplayNestedLoginCode", "notifyHeartbeatNested",
    "notifyChanged", "ledStatusAvailable", "ledStatusUpcoming", "ledStatusOccupied", "ledStatusOff",
    "keyboardMode", "nfcReaderStart", "nfcReaderStop", "loadControlConfiguration", "changeState",
    "setupDevices", "tearDownDevices", "requestCurrentUpdates", "requestLogs", "onConsoleLog"
];

const android = {};
METHODS.forEach(function (method) {
    android[method] = function (data) {
        port.postMessage({ method: method, data: data === undefined ? null : data });
    };
});
window.wrappedJSObject.android = cloneInto(android, window, { cloneFunctions: true });

port.onMessage.addListener(function (message) {
    const gbPostBus = window.wrappedJSObject.gbPostBus;
    if (typeof gbPostBus === "function") {
        gbPostBus(cloneInto({ data: message }, window));
    } else {
        console.warn("messaging_bus: the page has no gbPostBus, dropped " + message.method);
    }
});
