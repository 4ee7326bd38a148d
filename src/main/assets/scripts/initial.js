/* Sets up a loaded page (after jQuery): Chinese lines follow readBrowserApi.chineseOpen where the page has it; each
   paragraph is keyed by readBrowserApi.md5 of its text, a long press on it opens a note (showNote), and their note
   counts are asked for (showNoteInfo) and shown by readerController.addCommentStat; where the page has
   readBrowserApi.learnPlan, a button at the end reports the article as read. No line comments: it is injected as a
   javascript: URL. */
(function () {
    if (window.readerController) return;
    var api = window.readBrowserApi;
    if (api.chineseOpen && api.chineseOpen() != 'open') $('.china,chinese').hide();
    var ids = [];
    $('p').each(function () {
        var text = $.trim($(this).text());
        if (text.length < 20) return;
        var id = api.md5(text);
        $(this).attr('data-md5', id);
        ids.push(id);
        this.addEventListener('contextmenu', function (event) {
            event.preventDefault();
            api.showNote(id, text);
        }, false);
    });
    window.readerController = {
        addCommentStat: function (stat) {
            var list = stat && (stat.datas || stat.data || stat);
            $.each($.isArray(list) ? list : [], function (i, item) {
                var count = item.num || item.count || 0;
                if (count) $('p[data-md5="' + (item.targetId || item.id) + '"]').append(' <sup style="color:#FF6F00">' + count + '</sup>');
            });
        }
    };
    if (ids.length && api.showNoteInfo) api.showNoteInfo(ids.join(','));
    if (api.learnPlan && !$('#learnPlan').length) {
        $('body').append('<div id="learnPlan" style="margin:24px auto;padding:12px;width:60vw;text-align:center;border-radius:20px;background:#FF6F00;color:#FFFFFF"><span id="complete">阅读完毕</span></div>');
        $('#learnPlan').click(function (event) {
            event.stopPropagation();
            api.learnPlan();
        });
    }
})();
