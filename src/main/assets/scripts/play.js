/* A tap on a sound in the page (audio, .play or an element with data-src) hands its text and address to
   readBrowserApi.play. No line comments: it is injected as a javascript: URL. */
(function () {
    var api = window.readBrowserApi;
    $(document).off('click.play').on('click.play', 'audio,.play,[data-src]', function (event) {
        event.stopPropagation();
        api.play($(this).text(), $(this).attr('data-src') || $(this).attr('src') || '');
    });
})();
