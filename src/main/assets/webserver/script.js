// Shared by every page of the display's admin web server (inlined into each page's head).
// Pages shown inside the RF page's frames mark themselves, so the stylesheet can drop the page margins there.
document.addEventListener("DOMContentLoaded", function () {
    if (window.self !== window.top) {
        document.body.classList.add("framed");
    }
});
