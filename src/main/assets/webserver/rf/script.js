// RF page: while "Auto-refresh" is checked, the data, log and queue frames reload every 5 seconds.
document.addEventListener("DOMContentLoaded", function () {
    var autoRefresh = document.getElementById("auto-refresh");
    var frameIds = ["iframe-data", "iframe-logs", "iframe-queue"];

    setInterval(function () {
        if (!autoRefresh || !autoRefresh.checked) {
            return;
        }
        frameIds.forEach(function (id) {
            var frame = document.getElementById(id);
            if (frame && frame.contentWindow) {
                frame.contentWindow.location.reload();
            }
        });
    }, 5000);
});
