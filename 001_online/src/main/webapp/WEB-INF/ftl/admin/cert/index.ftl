<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="证书签发测试">
<@l.netonex/>
<p><a href="/admin/cert/issue?action=pkcs10" target="_blank">取证书请求参数</a></p>
<form method="post" action="/admin/cert/issue" target="_blank"><input type="hidden" name="action" value="install">
<p>CSR<br><textarea name="csr" rows="6" cols="80"></textarea></p>
<button>签发</button></form>
</@l.page>
